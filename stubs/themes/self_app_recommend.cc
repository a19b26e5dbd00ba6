{
  "data": {}
}
